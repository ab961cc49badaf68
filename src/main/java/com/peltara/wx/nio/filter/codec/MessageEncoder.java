/*
 * Converts each outgoing object into bytes for a MINA encoder. The object's text form goes through
 * getEncodeMessage, a hook that subclasses can override, and is then encoded with the configured
 * charset. The configured separator is appended, and the result is written to the output as one
 * buffer.
 */
package com.peltara.wx.nio.filter.codec;

import com.peltara.wx.config.Config;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的消息编码拦截器
 */
public class MessageEncoder extends ProtocolEncoderAdapter {
    protected Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void encode(IoSession session, Object messageObj, ProtocolEncoderOutput out) throws Exception {
        IoBuffer buff = IoBuffer.allocate(320).setAutoExpand(true);

        String messageStr = messageObjectToStr(messageObj);
        buff.put(getEncodeMessage(messageStr).getBytes(Config.message.MESSAGE_ENCODING));
        buff.put(Config.message.MESSAGE_SEPARATE);

        // Flip sets the limit to the bytes written, so the output sends only the message and the
        // separator.
        buff.flip();
        out.write(buff);
    }

    /**
     * 从原报文中处理出需要的报文
     *
     * @param message
     * @return 处理后的报文
     */
    public String getEncodeMessage(String message) {
        return message;
    }

    /**
     * 将对象转换为字符串
     *
     * @param messageObj
     * @return messageStr
     */
    public String messageObjectToStr(Object messageObj) {
        return messageObj.toString();
    }

}
