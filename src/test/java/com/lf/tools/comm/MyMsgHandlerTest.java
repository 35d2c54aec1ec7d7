package com.lf.tools.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MyMsgHandlerTest {

    @Test
    public void messageGoesToTheListenerOfItsDoWhat() throws Exception {
        final List<MsgBean> income = new ArrayList<>();
        final List<MsgBean> logout = new ArrayList<>();
        MyMsgHandler.getInstance().addListener("income_msg", income::add);
        MyMsgHandler.getInstance().addListener("logout", logout::add);
        MsgHandler handler = MyMsgHandler.getInstance();

        handler.handlerMsg(new MsgBean("{\"do_what\":\"income_msg\",\"content\":{\"money\":\"1.50\"},\"send_id\":\"u1\"}"));
        handler.handlerMsg(new MsgBean("{\"do_what\":\"nobody_listens\",\"content\":{}}"));

        assertEquals(1, income.size());
        assertEquals("1.50", new JSONObject(income.get(0).getContent()).getString("money"));
        assertTrue(logout.isEmpty());
    }
}
