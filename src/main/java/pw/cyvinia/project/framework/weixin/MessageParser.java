/*
 * Turns raw incoming Weixin XML into a typed message by string search, not an XML parser. The
 * MsgType literal selects text, event or image handling. Each case has a fixed list of start/end
 * markers, and StringUtils.extract pulls out the values between them in order. formatTextMessage
 * goes the other way, building a text reply XML with sender and receiver swapped.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.utils.StringUtils;

public class MessageParser {
    private static final Logger logger = LoggerFactory.getLogger(MessageParser.class);

    /**
     * Returns null for blank input, for an unrecognised MsgType, or when extraction does not give
     * exactly one value per marker pair.
     */
    public static BaseMessage parse(String xml) {
        if (!StringUtils.hasText(xml))
            return null;

        logger.debug("公众号收到消息{}", xml);

        String[] finds;
        String[] values;

        // The match is against the exact literal including its CDATA wrapper, so a MsgType with
        // extra whitespace or without CDATA falls through to null.
        if (xml.indexOf("<MsgType><![CDATA[text]]></MsgType>") != -1) {
            // Each field has a start marker followed by its end marker; this order fixes the index
            // read from values below.
            finds = new String[]{
                    "<ToUserName><![CDATA[", "]]></ToUserName>",
                    "<FromUserName><![CDATA[", "]]></FromUserName>",
                    "<CreateTime>", "</CreateTime>",
                    "<MsgType><![CDATA[", "]]></MsgType>",
                    "<Content><![CDATA[", "]]></Content>",
                    "<MsgId>", "</MsgId>"
            };

            values = StringUtils.extract(xml, finds);

            // Six marker pairs give six values; any other count makes the method return null.
            if (values.length == 6) {
                TextMessage textMessage = new TextMessage();
                textMessage.setToUserName(values[0]);
                textMessage.setFromUserName(values[1]);
                // Long.valueOf throws NumberFormatException for a non-numeric CreateTime or MsgId,
                // and nothing here catches it.
                textMessage.setCreateTime(Long.valueOf(values[2]));
                textMessage.setMsgType(values[3]);
                textMessage.setContent(values[4]);
                textMessage.setMsgId(Long.valueOf(values[5]));

                logger.debug("文本消息：{}", textMessage);

                return textMessage;
            }
        } else if (xml.indexOf("<MsgType><![CDATA[event]]></MsgType>") != -1) {
            // An event is returned only when extraction yields all six values, EventKey included.
            finds = new String[]{
                    "<ToUserName><![CDATA[", "]]></ToUserName>",
                    "<FromUserName><![CDATA[", "]]></FromUserName>",
                    "<CreateTime>", "</CreateTime>",
                    "<MsgType><![CDATA[", "]]></MsgType>",
                    "<Event><![CDATA[", "]]></Event>",
                    "<EventKey><![CDATA[", "]]></EventKey>"
            };

            values = StringUtils.extract(xml, finds);

            if (values.length == 6) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setToUserName(values[0]);
                eventMessage.setFromUserName(values[1]);
                eventMessage.setCreateTime(Long.valueOf(values[2]));
                eventMessage.setMsgType(values[3]);
                eventMessage.setEvent(values[4]);
                eventMessage.setEventKey(values[5]);

                logger.debug("事件消息：{}", eventMessage);

                return eventMessage;
            }

        } else if (xml.indexOf("<MsgType><![CDATA[image]]></MsgType>") != -1) {
            finds = new String[]{
                    "<ToUserName><![CDATA[", "]]></ToUserName>",
                    "<FromUserName><![CDATA[", "]]></FromUserName>",
                    "<CreateTime>", "</CreateTime>",
                    "<MsgType><![CDATA[", "]]></MsgType>",
                    "<PicUrl><![CDATA[", "]]></PicUrl>",
                    "<MediaId><![CDATA[", "]]></MediaId>",
                    "<MsgId>", "</MsgId>"
            };

            values = StringUtils.extract(xml, finds);

            // Images use seven pairs, with PicUrl and MediaId placed between MsgType and MsgId, so
            // seven values are required.
            if (values.length == 7) {
                PicMessage picMessage = new PicMessage();
                picMessage.setToUserName(values[0]);
                picMessage.setFromUserName(values[1]);
                picMessage.setCreateTime(Long.valueOf(values[2]));
                picMessage.setMsgType(values[3]);
                picMessage.setPicUrl(values[4]);
                picMessage.setMediaId(values[5]);
                picMessage.setMsgId(Long.valueOf(values[6]));

                logger.debug("图文消息：{}", picMessage);

                return picMessage;
            }
        }

        return null;
    }

    /**
     * The reply swaps the parties: its ToUserName is the incoming FromUserName, and its
     * FromUserName is the incoming ToUserName. CreateTime is the current time in epoch
     * milliseconds, and the text is placed inside CDATA as given.
     */
    public static String formatTextMessage(BaseMessage message, String text) {
        return String.format("<xml>\n" +
                        "<ToUserName><![CDATA[%s]]></ToUserName>\n" +
                        "<FromUserName><![CDATA[%s]]></FromUserName>\n" +
                        "<CreateTime>%d</CreateTime>\n" +
                        "<MsgType><![CDATA[text]]></MsgType>\n" +
                        "<Content><![CDATA[%s]]></Content>\n" +
                        "</xml>",
                message.getFromUserName(), message.getToUserName(), new Date().getTime(), text);
    }
}
