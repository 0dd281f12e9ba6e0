/*
 * Turns a conference XML string into a ConfConfig or an AllUser by streaming it through a SAX
 * handler run in one of two modes. Each public method encodes the text as UTF-8, parses it, logs
 * the elapsed time and returns what the handler built, or a new empty object when encoding, parser
 * setup, parsing or I/O throws a checked exception. The handler keeps a stack of open tag names
 * and dispatches every start tag: conference-info creates the root object, users creates its list,
 * user appends a User, and reason, action and info fill the latest User, Action or Info. Only
 * attributes are read; element text is ignored.
 */
package app.parse;

import app.util.AppLog;

import com.cynonex.xmeeting.xml.entity.Action;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.ConfConfig;
import com.cynonex.xmeeting.xml.entity.Info;
import com.cynonex.xmeeting.xml.entity.Reason;
import com.cynonex.xmeeting.xml.entity.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfXmlParser {
	/**
     * 解析 conf xml
     */
    public static ConfConfig parseConfConfig(String confXml) {
        // Declared outside the try so the finally block can close it whether parsing succeeds or
        // throws.
        InputStream inputStream = null;

        try {
            // Wall-clock start, used only for the elapsed-milliseconds log after parsing.
            long castTime = System.currentTimeMillis();
            // xml 解析
            inputStream = new ByteArrayInputStream(confXml.getBytes("UTF-8"));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 创建解析器
            SAXParser saxParser = factory.newSAXParser();
            // MODE_CONF makes the handler fill only its config field; allUser stays null for this
            // run.
            ConfSaxHandler handler = new ConfSaxHandler(ConfSaxHandler.MODE_CONF);
            // 开始解析
            saxParser.parse(inputStream, handler);
            AppLog.infoFormat("SAXHelper", "sax config cast time: %dms", System.currentTimeMillis() - castTime);

            // If the XML has no conference-info element, no ConfConfig is ever created and this
            // returns null rather than an empty object.
            return handler.getConfConfig();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A checked failure is printed and replaced by a fresh empty ConfConfig, so a
            // SAXException thrown partway through discards whatever the handler had already built.
            return new ConfConfig();
        } catch (SAXException e) {
            e.printStackTrace();
            return new ConfConfig();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return new ConfConfig();
        } catch (IOException e) {
            e.printStackTrace();
            return new ConfConfig();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析 all user xml
     */
    public static AllUser parseAllUser(String allUserXml) {
        // Same flow as parseConfConfig, but the handler runs in MODE_ALL_USER and only allUser
        // gets filled.
        InputStream inputStream = null;

        try {
            long castTime = System.currentTimeMillis();
            // xml 解析
            inputStream = new ByteArrayInputStream(allUserXml.getBytes("UTF-8"));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 创建解析器
            SAXParser saxParser = factory.newSAXParser();
            ConfSaxHandler handler = new ConfSaxHandler(ConfSaxHandler.MODE_ALL_USER);
            // 开始解析
            saxParser.parse(inputStream, handler);
            AppLog.infoFormat("SAXHelper", "sax all users cast time: %dms", System.currentTimeMillis() - castTime);

            // Null when the document never opens a conference-info element, since that is the only
            // place allUser is created.
            return handler.getAllUser();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new AllUser();
        } catch (SAXException e) {
            e.printStackTrace();
            return new AllUser();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return new AllUser();
        } catch (IOException e) {
            e.printStackTrace();
            return new AllUser();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * SAX xml 解析器
     */
    private static class ConfSaxHandler extends DefaultHandler {

        /**
         * startElement sends MODE_CONF down the conf path and any other value, including the
         * all-user flag, down the all-user path.
         */
        public static final int MODE_CONF = 0x1;
        public static final int MODE_ALL_USER = 0x2;
        // 解析模式
        private int mode = 0;
        /**
         * conf
         */
        private ConfConfig config;
        /**
         * all user
         */
        private AllUser allUser;
        /**
         * xml 标签栈
         */
        private Stack<String> tagStack;

        /**
         * 构造函数
         */
        ConfSaxHandler(int mode) {
            this.mode = mode;
            // Holds the qName of each open element, outermost first; the contains checks in the
            // reason and conf parsers depend on it reflecting exactly the current nesting.
            this.tagStack = new Stack<>();
        }

        /**
         * 解析 action
         */
        private void parseActionAttributes(Attributes attributes) {
            String attrName = null;
            String attrValue = null;

            for (int i = 0; i < attributes.getLength(); i++) {
                attrName = attributes.getQName(i);
                attrValue = attributes.getValue(i);
                AppLog.infoFormat("SAXHelper", "reason: %s", attrName);
                // Only the type attribute is stored, on the Action that parseConfElement created
                // just before this call.
                if ("type".equals(attrName)) {
                    config.getAction().setType(attrValue);
                }
            }
        }

        /**
         * 解析all user 相关标签的属性
         */
        private void parseAllUserElement(String qName, Attributes attributes) {
            try {
                // A later conference-info element would replace allUser and discard everything
                // collected so far.
                if ("conference-info".equals(qName)) {
                    allUser = new AllUser();
                    parseConferenceAttributes(attributes);
                }
                // The list has to exist before any user element, because parseUserAttributes
                // appends each user to it.
                if ("users".equals(qName)) {
                    allUser.setUsers(new ArrayList<User>());
                }
                // No Reason is created here: in this mode only reasons inside a user are stored,
                // into the Reason that parseUserAttributes attached.
                if ("reason".equals(qName)) {
                    parseReasonAttributes(attributes);
                }
                if ("user".equals(qName)) {
                    parseUserAttributes(attributes);
                }
            } catch (Exception e) {
                // Any exception, such as a non-numeric integer attribute or a user before its
                // users list, is printed and swallowed; attributes after the failing one are
                // skipped and parsing resumes at the next element.
                e.printStackTrace();
            }
        }

        /**
         * 解析 conference 相关标签的属性
         */
        private void parseConferenceAttributes(Attributes attributes) {
            String attrName = null;
            String attrValue = null;

            for (int i = 0; i < attributes.getLength(); i++) {
                attrName = attributes.getQName(i);
                attrValue = attributes.getValue(i);

                // Names with no case are ignored. Shared names go to whichever object the mode
                // selects; refresh and share_type are kept only in conf mode, and active, now_time
                // and start_time only in all-user mode.
                switch (attrName) {
                    case "entity":
                        if (MODE_CONF == mode) {
                            config.setEntity(attrValue);
                        } else {
                            allUser.setEntity(attrValue);
                        }
                        break;
                    case "state":
                        if (MODE_CONF == mode) {
                            config.setState(attrValue);
                        } else {
                            allUser.setState(attrValue);
                        }
                        break;
                    case "creator":
                        if (MODE_CONF == mode) {
                            config.setCreator(attrValue);
                        } else {
                            allUser.setCreator(attrValue);
                        }
                        break;
                    case "host":
                        if (MODE_CONF == mode) {
                            config.setHost(attrValue);
                        } else {
                            allUser.setHost(attrValue);
                        }
                        break;
                    case "region":
                        if (MODE_CONF == mode) {
                            config.setRegion(attrValue);
                        } else {
                            allUser.setRegion(attrValue);
                        }
                        break;
                    case "options":
                        if (MODE_CONF == mode) {
                            config.setOptions(attrValue);
                        } else {
                            allUser.setOptions(attrValue);
                        }
                        break;
                    case "s":
                        if (MODE_CONF == mode) {
                            config.setS(attrValue);
                        } else {
                            allUser.setS(attrValue);
                        }
                        break;
                    case "presenter":
                        if (MODE_CONF == mode) {
                            config.setPresenter(attrValue);
                        } else {
                            allUser.setPresenter(attrValue);
                        }
                        break;
                    case "white_board_user":
                        if (MODE_CONF == mode) {
                            config.setWhite_board_user(attrValue);
                        } else {
                            allUser.setWhite_board_user(attrValue);
                        }
                        break;
                    case "presenter_display":
                        if (MODE_CONF == mode) {
                            config.setPresenter_display(attrValue);
                        } else {
                            allUser.setPresenter_display(attrValue);
                        }
                        break;
                    case "white_board_display":
                        if (MODE_CONF == mode) {
                            config.setWhite_board_display(attrValue);
                        } else {
                            allUser.setWhite_board_display(attrValue);
                        }
                        break;
                    case "time":
                        if (MODE_CONF == mode) {
                            config.setTime(attrValue);
                        } else {
                            allUser.setTime(attrValue);
                        }
                        break;
                    case "max_cam":
                        if (MODE_CONF == mode) {
                            config.setMax_cam(attrValue);
                        } else {
                            allUser.setMax_cam(attrValue);
                        }
                        break;
                    case "cur_cam_count":
                        if (MODE_CONF == mode) {
                            config.setCur_cam_count(attrValue);
                        } else {
                            allUser.setCur_cam_count(attrValue);
                        }
                        break;
                    case "mic_count":
                        if (MODE_CONF == mode) {
                            config.setMic_count(attrValue);
                        } else {
                            allUser.setMic_count(attrValue);
                        }
                        break;
                    case "maxmic":
                        if (MODE_CONF == mode) {
                            config.setMaxmic(attrValue);
                        } else {
                            allUser.setMaxmic(attrValue);
                        }
                        break;
                    case "maxusercount":
                        if (MODE_CONF == mode) {
                            config.setMaxusercount(attrValue);
                        } else {
                            allUser.setMaxusercount(attrValue);
                        }
                        break;
                    case "refresh":
                        if (MODE_CONF == mode) {
                            config.setRefresh(attrValue);
                        }
                        break;
                    // Parsed as int: "12" stores 12, while "abc" throws NumberFormatException,
                    // which the caller catches, so attributes after it in the list are not
                    // applied.
                    case "usercount":
                        if (MODE_CONF == mode) {
                            config.setUsercount(Integer.parseInt(attrValue));
                        } else {
                            allUser.setUsercount(Integer.parseInt(attrValue));
                        }
                        break;
                    case "share_type":
                        if (MODE_CONF == mode) {
                            config.setShare_type(attrValue);
                        }
                        break;
                    // Also parsed as int, with the same abort-on-bad-number behaviour as
                    // usercount.
                    case "active":
                        if (MODE_ALL_USER == mode) {
                            allUser.setActive(Integer.parseInt(attrValue));
                        }
                        break;
                    case "now_time":
                        if (MODE_ALL_USER == mode) {
                            allUser.setNow_time(attrValue);
                        }
                        break;
                    case "start_time":
                        if (MODE_ALL_USER == mode) {
                            allUser.setStart_time(attrValue);
                        }
                        break;
                }
            }
        }

        /**
         * 解析 conf 相关标签的属性
         */
        private void parseConfElement(String qName, Attributes attributes) {
            try {
                if ("conference-info".equals(qName)) {
                    // Every later conf-mode branch assumes config exists, so a document whose
                    // first element is not conference-info makes each following element fail
                    // inside this try.
                    config = new ConfConfig();
                    System.out.println("create ConfConfig ");
                    parseConferenceAttributes(attributes);
                }
                if ("users".equals(qName)) {
                    config.setUsers(new ArrayList<User>());
                }
                // Each action element replaces the previous Action, and with it any Reason stored
                // on it.
                if ("action".equals(qName)) {
                    config.setAction(new Action());
                    parseActionAttributes(attributes);
                }
                // Each info element likewise replaces the previous Info before its attributes are
                // read into it.
                if ("info".equals(qName)) {
                    config.setInfo(new Info());
                    parseInfoAttributes(attributes);
                }
                // A reason element under action gives the current Action a fresh Reason before
                // its attributes are read; one under a user only fills that user's Reason.
                if ("reason".equals(qName)) {
                    // contains scans every open tag, not just the parent, so a reason at any depth
                    // under action gets the fresh Reason.
                    if (tagStack.contains("action")) {
                        config.getAction().setReason(new Reason());
                    }
                    parseReasonAttributes(attributes);
                }
                if ("user".equals(qName)) {
                    parseUserAttributes(attributes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 解析 info 标签的属性
         */
        private void parseInfoAttributes(Attributes attributes) {
            String attrName = null;
            String attrValue = null;

            for (int i = 0; i < attributes.getLength(); i++) {
                attrName = attributes.getQName(i);
                attrValue = attributes.getValue(i);

                // code is parsed as int; a non-numeric value ends the loop through the caller's
                // catch, and unknown names are ignored.
                switch (attrName) {
                    case "code":
                        config.getInfo().setCode(Integer.parseInt(attrValue));
                        break;
                    case "text":
                        config.getInfo().setText(attrValue);
                        break;
                    case "time_left":
                        config.getInfo().setTime_left(attrValue);
                        break;
                    case "end_time":
                        config.getInfo().setEnd_time(attrValue);
                        break;
                }
            }
        }

        /**
         * 解析 reason 相关标签的属性
         */
        private void parseReasonAttributes(Attributes attributes) {
            String attrName = null;
            String attrValue = null;

            for (int i = 0; i < attributes.getLength(); i++) {
                attrName = attributes.getQName(i);
                attrValue = attributes.getValue(i);

                // Trace in conf mode: with the stack holding conference-info, action and reason,
                // text="t" cause="2" sets text t and cause 2 on the Action's Reason; with
                // conference-info, users, user and reason open, they go to the last user's Reason;
                // with both action and user open, both are written.
                switch (attrName) {
                    case "text":
                        if (MODE_CONF == mode) {
                            if (tagStack.contains("action")) {
                                config.getAction().getReason().setText(attrValue);
                            }
                            if (tagStack.contains("user")) {
                                // The enclosing user is the list's last entry because each user is
                                // appended at its own start tag; with an empty list get(-1)
                                // throws, and the caller's catch skips the remaining attributes.
                                config.getUsers().get(config.getUsers().size() - 1).getReason().setText(attrValue);
                            }
                        } else {
                            if (tagStack.contains("user")) {
                                allUser.getUsers().get(allUser.getUsers().size() - 1).getReason().setText(attrValue);
                            }
                        }
                        break;
                    case "cause":
                        if (MODE_CONF == mode) {
                            if (tagStack.contains("action")) {
                                // A non-numeric cause throws here, before anything is stored, so
                                // the Action's Reason keeps no cause for this element.
                                AppLog.infoFormat("SAXHelper", "cause: %d", Integer.parseInt(attrValue));
                                config.getAction().getReason().setCause(Integer.parseInt(attrValue));
                            }
                            if (tagStack.contains("user")) {
                                config.getUsers().get(config.getUsers().size() - 1).getReason().setCause(Integer.parseInt(attrValue));
                            }
                        } else {
                            // In all-user mode a reason that is not inside a user is read but
                            // stored nowhere.
                            if (tagStack.contains("user")) {
                                allUser.getUsers().get(allUser.getUsers().size() - 1).getReason().setCause(Integer.parseInt(attrValue));
                            }
                        }
                        break;
                }
            }
        }

        /**
         * 解析 user 标签属性
         */
        private void parseUserAttributes(Attributes attributes) {
            String attrName = null;
            String attrValue = null;

            // An empty Reason is attached up front so a nested reason element can write into it
            // without creating one.
            User user = new User();
            user.setReason(new Reason());

            for (int i = 0; i < attributes.getLength(); i++) {
                attrName = attributes.getQName(i);
                attrValue = attributes.getValue(i);

                switch (attrName) {
                    case "entity":
                        user.setEntity(attrValue);
                        break;
                    case "conf_p":
                        user.setConf_p(attrValue);
                        break;
                    case "sx":
                        user.setSx(attrValue);
                        break;
                    case "type":
                        // A non-numeric type throws before the append below, so this user is
                        // dropped and a reason nested in it would then write into the previous
                        // user's Reason.
                        user.setType(Integer.parseInt(attrValue));
                        break;
                    case "state":
                        user.setState(attrValue);
                        break;
                    case "s":
                        user.setS(attrValue);
                        break;
                    case "role":
                        user.setRole(attrValue);
                        break;
                    case "callid":
                        user.setCallid(attrValue);
                        break;
                    case "display":
                        user.setDisplay(attrValue);
                        break;
                    case "region":
                        user.setRegion(attrValue);
                        break;
                    case "options":
                        user.setOptions(attrValue);
                        break;
                    case "ua":
                        user.setUa(attrValue);
                        break;
                }
            }

            // Appending at the start tag makes this user the last list entry while its child
            // elements are parsed.
            if (MODE_CONF == mode) {
                config.getUsers().add(user);
            } else {
                allUser.getUsers().add(user);
            }
        }

        /**
         * 获取 conf xml 实体
         */
        public ConfConfig getConfConfig() {
            // Null until a conference-info start tag is seen in conf mode.
            return config;
        }

        /**
         * 获取 all user xml 实体
         */
        public AllUser getAllUser() {
            return allUser;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            System.out.println("startDocument ");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Pushed before dispatch so the element's own name is already on the stack, e.g.
            // action is visible while action's attributes are read.
            tagStack.push(qName);
            if (MODE_CONF == mode) {
                parseConfElement(qName, attributes);
            } else {
                parseAllUserElement(qName, attributes);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text content is not collected; every value comes from attributes.
            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // Removes the name pushed by the matching startElement; the nesting of SAX start and
            // end events keeps the stack in step with the document.
            tagStack.pop();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        /**
         * 不加载外部实体
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Every external entity, including an external DTD, resolves to an empty character
            // stream, so the parser reads nothing beyond the supplied string.
            return new InputSource(new StringReader(""));
        }
    }


}
