/*
 * Parses an XML file with SAX into a list of XMPP objects, one per xmpp element, setting each
 * object's id from the text of its userid element. The list is a field, so repeated calls on one
 * instance add to and return the same list. Parse errors are printed, and whatever was collected
 * so far is returned.
 */
package com.veltanex.spuu.util;

import android.content.Context;

import com.veltanex.spuu.model.XMPP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParseXml
{
	Context context;

	List<XMPP> beauty = new ArrayList<XMPP>();

	public SaxParseXml( Context cxt )
	{
		context = cxt;
	}

	public List<XMPP> SaxParseFileXML( String fileTotalName )
	{
		// 获得一个SAX解析器的工厂实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// 禁止解析外部实体，不支持时照常解析
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored)
			{
			}
			// 获得一个SAX解析器
			SAXParser parser = factory.newSAXParser();
			// 开始解析
			parser.parse(new File(fileTotalName), new MyDefaultHandler());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return beauty;
	}

	private class MyDefaultHandler extends DefaultHandler
	{
		private String currentElementName = ""; // 当前节点名称
		private StringBuilder idText = new StringBuilder();
		XMPP book = null;

		@Override
		public void characters( char[] chars, int start, int length ) throws SAXException
		{
			String content = new String(chars, start, length);
			// SAX may split one text node across several calls, so chunks accumulate in idText and
			// the id is reset to the full text after each one.
			if (currentElementName.equals("userid"))
			{
				if (!content.trim().equals(""))
				{

					idText.append(content);
					book.setId(idText.toString());
				}
			}
		}

		// 文档开始
		@Override
		public void startDocument( ) throws SAXException
		{
			super.startDocument();
		}

		// 文档结束
		@Override
		public void endDocument( ) throws SAXException
		{
			super.endDocument();
		}

		// 元素解析
		@Override
		public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
		{
			// localName表示元素的本地名称并且在命名空间出理功能未启用时，此块为空字符串。
			// qName表示元素的带有前缀的名称并且在名称不可用时，此块为空字符串
			this.currentElementName = qName;
			// Clearing on every start tag keeps text from an earlier userid out of the next one.
			idText.setLength(0);
			if (qName.equals("xmpp"))
			{
				book = new XMPP();
			}
		}

		// 元素解析
		@Override
		public void endElement( String uri, String localName, String qName ) throws SAXException
		{
			if (qName.equals("xmpp"))
			{
				// Added only at the closing tag, once its id is complete.
				beauty.add(book);
			}
		}
	}
}
