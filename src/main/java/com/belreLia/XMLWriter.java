/*
 * Builds an XML DOM document top-down through a stack of open elements, whose top receives new
 * children, attributes and text. startElement appends a child to the top and pushes it, endElement
 * pops it, and closeDocument pops the root and blocks further starts and attributes. When
 * indenting is not -1, whitespace text nodes are placed before each child and before closing tags
 * that hold elements, so writeOut serializes the tree with that layout.
 */
package com.belreLia;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLWriter {

	Document doc;
	/**
	 * Open elements from the root at index 0 to the current one at the end; its size is the
	 * nesting depth used for indentation.
	 */
	ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Spaces per nesting level; -1 turns off the inserted whitespace nodes.
	 */
	int indenting;
	/**
	 * Set by closeDocument and checked only by startElement and addAttr; once the root is popped,
	 * any call that reads the current element fails on the empty list.
	 */
	boolean closed = false;

	public XMLWriter(String rootNode, int indenting) throws Exception {

		this.indenting = indenting;

		// create a new blank document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		factory.setValidating(true);
		DocumentBuilder builder = factory.newDocumentBuilder();

		doc = builder.newDocument();

		// add the root node
		Element root = doc.createElement(rootNode);
		doc.setTextContent("\n");
		doc.appendChild(root);

		// add it to the elements list
		elements.add(root);

	}

	public void importElement(Node elem) {

		// The deep import copies the node and its subtree into this document; it is appended but
		// not pushed, so later calls still target the same parent.
		Node node = doc.importNode(elem, true);

		Element current = getCurrentElement();

		// add indenting formatting
		if (indenting != -1) {
			// With indenting 2 and the root plus one child open, the size is 2, so four spaces
			// follow the newline.
			String space = "";
			for (int i = 0; i < indenting * (elements.size()); i++)
				space += " ";

			Text text = doc.createTextNode("\n" + space);

			current.appendChild(text);
		}

		current.appendChild(node);

	}

	public void startElement(String name) {
		if (closed)
			return;

		// create a new element
		Element elem = doc.createElement(name);

		Element current = getCurrentElement();

		// add indenting formatting
		if (indenting != -1) {
			String space = "";
			for (int i = 0; i < indenting * (elements.size()); i++)
				space += " ";

			Text text = doc.createTextNode("\n" + space);

			current.appendChild(text);
		}

		current.appendChild(elem);

		// add it to the elements list
		elements.add(elem);

	}

	/**
	 * Uses a default transformer, so the layout comes only from the inserted text nodes; failures
	 * are printed, not thrown.
	 */
	public void writeOut(OutputStream out) {
		try {

			// create the xml
			Source source = new DOMSource(doc);
			Result result = new StreamResult(out);
			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();
			xformer.transform(source, result);

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	public void setText(String text) {
		// Setting text content replaces every child of the current element, including earlier
		// elements and indentation nodes, so call it before adding children.
		getCurrentElement().setTextContent(text);
	}

	public void finishNode(String name) {
		return;
	}

	public void closeDocument() {
		endElement();
		closed = true;
	}

	public void endElement() {

		Element elem = getCurrentElement();

		// add indenting formatting
		if (indenting != -1 && getElements(elem).size() != 0) {
			int count = elements.size() - 1;
			String space = "";
			for (int i = 0; i < count * indenting; i++)
				space += " ";

			Text text = doc.createTextNode("\n" + space);
			elem.appendChild(text);
		}

		// remove it from the elements list
		elements.remove(elem);

	}

	public void addAttr(String name, String value) {
		if (closed)
			return;
		getCurrentElement().setAttribute(name, value);
	}

	public Element getCurrentElement() {
		return elements.get(elements.size() - 1);
	}

	/**
	 * Collects only direct element children in document order, skipping text nodes such as the
	 * indentation whitespace.
	 */
	public static ArrayList<Element> getElements(Element elem) {

		ArrayList<Element> elements = new ArrayList<Element>();

		// for all child nodes
		for (Node node = elem.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			switch (node.getNodeType()) {
			// if the node is a element
			case Node.ELEMENT_NODE:
				elements.add((Element) node);
				break;
			}
		}

		return elements;
	}

}
