/*
 * Gives MINA's codec filter one encoder and one decoder per factory, returning the same instances
 * for every session.
 */
package com.peltara.wx.nio.filter.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 长连接的编解码工厂：编码用MessageEncoder，解码用MessageDecoder
 */
public class MessageCodecFactory implements ProtocolCodecFactory {

	private final MessageEncoder encoder = new MessageEncoder();

	/**
	 * Sharing one decoder works because CumulativeProtocolDecoder keeps each session's partial
	 * data in the session, not in the decoder.
	 */
	private final MessageDecoder decoder = new MessageDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
