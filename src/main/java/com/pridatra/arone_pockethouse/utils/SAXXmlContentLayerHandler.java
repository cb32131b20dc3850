/*
 * SAX handler that turns each layer element of an XML document into a Layer and collects them in
 * layers. startElement records the tag, clears the text buffer and starts a new Layer on an exact
 * "layer" tag. endElement copies the buffered text into the matching field and, when a layer
 * closes, stamps it with the constructor's plan id, date and zip URL before adding it. Call
 * getLayers only after parsing ends.
 */
package com.pridatra.arone_pockethouse.utils;

import android.content.Context;

import com.pridatra.arone_pockethouse.entity.Layer;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXXmlContentLayerHandler extends DefaultHandler 
{
	public ArrayList<Layer> layers;
	public Layer layer = null;
	public final String TAG_LAYER = "layer";
	private StringBuilder sb = new StringBuilder();
	private String tagName;
	SPHelper spHelper;
	private int planid;
	private String picurl;
	private String date;
	
	

	public SAXXmlContentLayerHandler(Context context,int planid,String zipurl,String date) {
		super();
		spHelper = new SPHelper(context);
		this.planid=planid;
		this.picurl=zipurl;
		this.date=date;
	}

	/**
	 * Leaves planid at 0 and date and picurl null, so layers parsed this way carry those values.
	 */
	public SAXXmlContentLayerHandler() {
		super();
	}

	public ArrayList<Layer> getLayers() {
		return layers;
	}

	public Layer getLayer() {
		return layer;
	}

	@Override
	public void startDocument() throws SAXException //开始读取文档
	{
		layers = new ArrayList<Layer>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException //文档遇到节点开始时
	{
		tagName = localName;
		sb.setLength(0);
		if (tagName.equals(TAG_LAYER)) 
		{
			layer = new Layer();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException //读取节点中的内容
	{
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException //当读到节点结尾时
	{
		// tagName is cleared after every end tag, so the closing tag of a parent such as layer
		// skips this field mapping.
		if (tagName !=null) {
			String data = sb.toString();
			
			if (tagName.equalsIgnoreCase("type")) 
			{
				layer.setType(data);
			}
			else if (tagName.equalsIgnoreCase("backgroundUrl")) 
			{
				layer.setBackgroundUrl(data);
			}
			else if (tagName.equalsIgnoreCase("thumbUrl")) 
			{
				layer.setThumbUrl(data);
			}
			else if (tagName.equalsIgnoreCase("goodsUrl")) 
			{
				layer.setGoodsUrl(data);
			}
			else if (tagName.equalsIgnoreCase("goodsID")) 
			{
				// goodsID must be plain integer text; anything else makes parseInt throw and
				// aborts the parse.
				layer.setGoodsID(Integer.parseInt(data));
			}
		}
		
		
		if (localName.equalsIgnoreCase(TAG_LAYER)) 
		{
			if (layer !=null) 
			{
				layer.setLayerplanid(planid);
				layer.setDate(date);
				layer.setPicUrl(picurl);
				layers.add(layer);
				layer = null;
			}
		}
		tagName = null;
	}
}
