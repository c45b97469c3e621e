/*
 * Unit tests for WeChat message XML. MessageParser.parse gets hand-built incoming messages that
 * share the HEAD prefix, and each must come back as the typed message for its MsgType, or as null.
 * StringUtils.extract is checked with a repeated marker. PicResponse.toXml must render a news
 * reply whose layout is compared literally. Every input is built as a string, so no server or
 * context is needed.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Arrays;

import org.junit.Test;

import pw.cyvinia.project.framework.utils.StringUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessageParserTest {

    /**
     * Shared start of every incoming message; each test appends MsgType, the fields for that type
     * and the closing </xml>.
     */
    private static final String HEAD = "<xml><ToUserName><![CDATA[gh_account]]></ToUserName>" +
            "<FromUserName><![CDATA[user1]]></FromUserName><CreateTime>1700000000</CreateTime>";

    @Test
    public void parsesTextEventAndImageMessages() {
        // The cast fails the test with a ClassCastException if parse picks another message class
        // for MsgType text.
        TextMessage text = (TextMessage) MessageParser.parse(HEAD +
                "<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[你好]]></Content><MsgId>42</MsgId></xml>");
        assertEquals("gh_account", text.getToUserName());
        assertEquals("user1", text.getFromUserName());
        // CreateTime is expected as a long, and MsgId below as well.
        assertEquals(1700000000L, text.getCreateTime());
        assertEquals("你好", text.getContent());
        assertEquals(42L, text.getMsgId());

        EventMessage event = (EventMessage) MessageParser.parse(HEAD +
                "<MsgType><![CDATA[event]]></MsgType><Event><![CDATA[CLICK]]></Event><EventKey><![CDATA[menu1]]></EventKey></xml>");
        assertEquals("CLICK", event.getEvent());
        assertEquals("menu1", event.getEventKey());

        PicMessage pic = (PicMessage) MessageParser.parse(HEAD + "<MsgType><![CDATA[image]]></MsgType>" +
                "<PicUrl><![CDATA[http://img/1.jpg]]></PicUrl><MediaId><![CDATA[m1]]></MediaId><MsgId>7</MsgId></xml>");
        assertEquals("http://img/1.jpg", pic.getPicUrl());
        assertEquals("m1", pic.getMediaId());
        assertEquals(7L, pic.getMsgId());

        // The MsgType voice is expected to give null rather than a message, and so is an empty
        // string.
        assertNull(MessageParser.parse(HEAD + "<MsgType><![CDATA[voice]]></MsgType></xml>"));
        assertNull(MessageParser.parse(""));
    }

    @Test
    public void extractLooksForEachEndMarkerAfterItsStart() {
        // The two markers act as a start and an end. The start "|" is found at index 1 and the end
        // "|" is searched from there on, so it is found at index 3, which leaves "b". A search
        // from the string's start would meet index 1 again.
        assertArrayEquals(new String[]{"b"}, StringUtils.extract("a|b|c", new String[]{"|", "|"}));
    }

    @Test
    public void newsReplyListsArticlesWithPicturesUnderImgHost() {
        PicResponse response = new PicResponse();
        // The setters chain, returning the response. The reply goes from the account to the user,
        // so ToUserName is expected first and holds user1.
        response.setFromUserName("gh_account").setToUserName("user1");
        String xml = response.toXml(Arrays.asList(new Reply.Article("t1", "d1", "a.jpg", "http://u/1"),
                new Reply.Article("t2", "d2", "b.jpg", "http://u/2")), "http://img.host/");
        // Every element is expected on its own line. The xml passed as the assert message shows
        // the whole output on failure.
        assertTrue(xml, xml.startsWith("<xml>\n<ToUserName><![CDATA[user1]]></ToUserName>\n<FromUserName><![CDATA[gh_account]]></FromUserName>\n"));
        // ArticleCount must equal the list size, 2, and the items must keep list order.
        assertTrue(xml, xml.contains("<MsgType><![CDATA[news]]></MsgType>\n<ArticleCount>2</ArticleCount>\n<Articles>\n<item>\n" +
                "<Title><![CDATA[t1]]></Title>\n<Description><![CDATA[d1]]></Description>\n" +
                "<PicUrl><![CDATA[http://img.host/a.jpg]]></PicUrl>\n<Url><![CDATA[http://u/1]]></Url>\n</item>\n"));
        assertTrue(xml, xml.endsWith("<Url><![CDATA[http://u/2]]></Url>\n</item>\n</Articles>\n</xml>"));
    }
}
