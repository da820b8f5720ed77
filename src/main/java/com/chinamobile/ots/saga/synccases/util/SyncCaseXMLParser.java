/*
 * Parses the case list XML with the platform DOM parser into one SyncCaseBean per case element, in
 * document order.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the CTP server's case list: {@code <cases><case id=".." name=".." type=".." url=".."/></cases>}.
 */
public class SyncCaseXMLParser {

    public List<SyncCaseBean> doParse(String xml) throws Exception {
        // The text is turned into UTF-8 bytes before parsing, and malformed XML throws out of
        // doParse. getElementsByTagName matches case elements at any depth, not only directly
        // under cases.
        NodeList cases = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("case");
        List<SyncCaseBean> beans = new ArrayList<SyncCaseBean>();
        for (int i = 0; i < cases.getLength(); i++) {
            Element c = (Element) cases.item(i);
            // getAttribute gives "" for a missing attribute, so a case without url yields a bean
            // whose url is "", not null.
            beans.add(new SyncCaseBean(c.getAttribute("id"), c.getAttribute("name"), c.getAttribute("type"), c.getAttribute("url")));
        }
        return beans;
    }
}
