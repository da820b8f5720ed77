/*
 * Builds the upload-apply XML request and reads the server's reply for the wav upload flow.
 * BuildXML writes a seven-element UploadApplyRequest. parseXMLContent turns a reply into a
 * two-element array holding the root's Status attribute and the text of a named child.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class UploadWavUtil {
	
	/**
	 * A null contents throws, since the logging and trim calls sit outside any try.
	 */
	public static String[] parseXMLContent(String contents, String key) {
		
		Log.e("chengyu",contents);
		String[] strTemp = new String[2];
		String xmlStr = contents.trim();
		ByteArrayInputStream sBufferInputStream = null;
		try {
			sBufferInputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so the reply cannot pull in external entities
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser; its defaults stay in place
		}
		try {
			DocumentBuilder dombuider = domfac.newDocumentBuilder();
			Document doc = dombuider.parse(sBufferInputStream);
			Element root = doc.getDocumentElement();
			// getAttribute returns the empty string when Status is absent; when parsing fails
			// before this line, both slots stay null.
			strTemp[0] = root.getAttribute("Status"); 
			NodeList childsNodes = root.getChildNodes();
			// Only direct children of the root are checked, and the loop does not stop at a match,
			// so with several matches the last one's text is returned. No match leaves slot 1
			// null.
			for (int i = 0; i < childsNodes.getLength(); i++) {
			    Node node = childsNodes.item(i);
			        if (node.getNodeName().equals(key)) {
			            strTemp[1] = node.getTextContent();
			        }
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return strTemp;
	}
	// 创建XML实例
	public static String BuildXML(String[] devMeta) {
		// Needs at least seven entries, and a null or empty entry becomes an empty element. A
		// shorter array throws inside the try, so the partial document written so far is returned.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			// 文档头
			serializer.startDocument("utf-8", true);
			// 根元素
			serializer.startTag(null, "UploadApplyRequest");

			serializer.startTag(null, "TestMode");
			if (devMeta[0] != null && !devMeta[0].equals("")) {
				serializer.text(devMeta[0]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "TestMode");

			serializer.startTag(null, "DevType");
			if (devMeta[1] != null && !devMeta[1].equals("")) {
				serializer.text(devMeta[1]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "DevType");// 结束标记

			serializer.startTag(null, "DevModel");
			if (devMeta[2] != null && !devMeta[2].equals("")) {
				serializer.text(devMeta[2]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "DevModel");// 结束标记

			// Index 3 goes into SN, which apply4upload fills with the IMEI.
			serializer.startTag(null, "SN");
			if (devMeta[3] != null && !devMeta[3].equals("")) {
				serializer.text(devMeta[3]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "SN");// 结束标记

			serializer.startTag(null, "AppId");
			if (devMeta[4] != null && !devMeta[4].equals("")) {
				serializer.text(devMeta[4]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "AppId");// 结束标

			serializer.startTag(null, "CODE");
			if (devMeta[5] != null && !devMeta[5].equals("")) {
				serializer.text(devMeta[5]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "CODE");// 结束标
			serializer.startTag(null, "AUDIOSAMPLEID");
			if (devMeta[6] != null && !devMeta[6].equals("")) {
				serializer.text(devMeta[6]);
			} else {
				serializer.text("");
			}
			serializer.endTag(null, "AUDIOSAMPLEID");// 结束标

			serializer.endTag(null, "UploadApplyRequest");// 根元素结束
			serializer.endDocument();// 文档结束

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return writer.toString();
	}

}
