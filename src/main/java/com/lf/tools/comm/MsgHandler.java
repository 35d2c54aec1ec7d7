package com.lf.tools.comm;

/**
 * Takes the pushed messages that carry a do_what.
 */
public interface MsgHandler {

    void handlerMsg(MsgBean bean);
}
