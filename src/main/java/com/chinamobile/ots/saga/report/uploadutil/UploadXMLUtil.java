/*
 * Builds and reads the small XML messages used for upload requests. buileUploadXMLInfo turns a
 * seven-value device array into an UploadApplyRequest document. parseUploadCode pulls out the text
 * of the first element whose name ends with a given key. Both methods are static, keep no state
 * and report failures only by printing the stack trace.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UploadXMLUtil {
	

    /**
     * Expects at least seven entries, written in order as TestMode, DevType, DevModel, MAC, IMEI,
     * APPID and CODE. A shorter array throws inside the try; the exception is swallowed, so the
     * method returns whatever partial document was written before it.
     */
    public static String buileUploadXMLInfo(String[] devMeta) {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer     = new StringWriter();

        try {
            // 设置输出目的地
            serializer.setOutput(writer);

            // 本文档的起始工作
            serializer.startDocument("utf-8", true);

            // 写节点
            serializer.startTag(null, "UploadApplyRequest");
            serializer.startTag(null, "TestMode");
            serializer.text(devMeta[0]);
            serializer.endTag(null, "TestMode");
            serializer.startTag(null, "DevType");
            serializer.text(devMeta[1]);
            serializer.endTag(null, "DevType");
            serializer.startTag(null, "DevModel");
            serializer.text(devMeta[2]);
            serializer.endTag(null, "DevModel");
            serializer.startTag(null, "MAC");
            serializer.text(devMeta[3]);
            serializer.endTag(null, "MAC");
            serializer.startTag(null, "IMEI");
            serializer.text(devMeta[4]);
            serializer.endTag(null, "IMEI");
            serializer.startTag(null, "APPID");
            serializer.text(devMeta[5]);
            serializer.endTag(null, "APPID");
            serializer.startTag(null, "CODE");
            serializer.text(devMeta[6]);
            serializer.endTag(null, "CODE");
            serializer.endTag(null, "UploadApplyRequest");

            // 结束工作
            serializer.endDocument();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return writer.toString();
    }
    
    public static String parseUploadCode(String contents,String key){
    	String res = "";
    	// A null contents throws here, outside any try, so the caller sees that exception; every
    	// later failure is caught and leaves the empty string as the result.
    	String xmlStr=contents.trim();
		ByteArrayInputStream sBufferInputStream=null;
		
		try {
			sBufferInputStream=new ByteArrayInputStream(xmlStr.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParser parser=Xml.newPullParser();
			parser.setInput(sBufferInputStream, "UTF-8");
			
			String tagname="";
			
			// tagname holds the most recent start tag and is not reset at end tags, so text after
			// a closing tag still counts against that name. The test is a suffix match, so a key
			// of "Code" also matches "UploadCode".
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				if(parser.getEventType()== XmlPullParser.START_TAG){
					tagname=parser.getName();
				}
				else if(parser.getEventType()==XmlPullParser.TEXT){
					if(tagname.endsWith(key)){
						// the first matching text ends the search
						res=parser.getText();
						break;
					}
					
				}
				
				parser.next();
			    }
			
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		finally {
			if (sBufferInputStream != null) {
				try {
					sBufferInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return res;
    }

}
