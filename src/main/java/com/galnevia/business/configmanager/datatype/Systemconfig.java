/*
 * Keeps an ordered list of Parameter objects behind array-style accessors and converts the whole
 * object to and from XML through Castor. marshal streams through a JAXP TransformerHandler set to
 * indent its output, and unmarshal builds a new instance from a Reader.
 */
package com.galnevia.business.configmanager.datatype;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * systemconfig.xml 的根元素，包含一组 Parameter，由 Castor 读写。
 */
public class Systemconfig implements java.io.Serializable {

	private List<Parameter> parameterList = new ArrayList<Parameter>();

	public int getParameterCount() {
		return parameterList.size();
	}

	/**
	 * An index outside 0 to getParameterCount()-1 throws IndexOutOfBoundsException from the list.
	 */
	public Parameter getParameter(int index) {
		return parameterList.get(index);
	}

	/**
	 * Builds a new array on each call, so changing the array leaves the list alone, though the
	 * Parameter objects themselves are shared.
	 */
	public Parameter[] getParameter() {
		return parameterList.toArray(new Parameter[parameterList.size()]);
	}

	/**
	 * Replaces the whole list, keeping input order; a null array throws NullPointerException after
	 * the list has already been cleared.
	 */
	public void setParameter(Parameter[] parameters) {
		parameterList.clear();
		for (int i = 0; i < parameters.length; i++) {
			parameterList.add(parameters[i]);
		}
	}

	public void addParameter(Parameter parameter) {
		parameterList.add(parameter);
	}

	/** 经 JDK 自带的 TransformerHandler 输出，不依赖 JDK 未导出的 Xerces 序列化类 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		try {
			// The cast needs a JAXP factory that supports SAX transformers; a configuration
			// failure is wrapped as MarshalException so callers see a single error type.
			TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			handler.setResult(new StreamResult(out));
			new Marshaller(handler).marshal(this);
		} catch (TransformerConfigurationException e) {
			throw new MarshalException(e);
		}
	}

	public static Systemconfig unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (Systemconfig) Unmarshaller.unmarshal(Systemconfig.class, reader);
	}
}
