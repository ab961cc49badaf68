/*
 * Splits the accumulated bytes at the separator byte and turns each frame into a wire object
 * through WireText. MINA calls doDecode again while it returns true and bytes remain.
 */
package com.peltara.wx.nio.filter.codec;

import com.peltara.wx.config.Config;
import com.peltara.wx.messaging.entity.WireText;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 默认的消息解码拦截器：按分隔符Config.message.MESSAGE_SEPARATE切分报文(与MessageEncoder相对)，
 * 把UTF-8文本还原为ReplyBody、Message或SentBody(WireText)
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int start = in.position();
		while (in.hasRemaining()) {
			if (in.get() == Config.message.MESSAGE_SEPARATE) {
				// 取出分隔符之前的一条报文，position停在分隔符之后
				int end = in.position();
				// The length excludes the separator: with start 0 and the separator at index 5,
				// end is 6, so five bytes are copied.
				byte[] bytes = new byte[end - 1 - start];
				in.position(start);
				in.get(bytes);
				in.position(end);

				Object message = WireText.parse(new String(bytes, Config.message.MESSAGE_ENCODING));
				if (message != null) {
					out.write(message);
				}
				// Only one frame is handled per call; returning true with the position moved
				// forward makes MINA call again for the next frame, even when the frame was
				// dropped.
				return true;
			}
		}
		// 报文不完整，等待更多数据
		in.position(start);
		return false;
	}
}
