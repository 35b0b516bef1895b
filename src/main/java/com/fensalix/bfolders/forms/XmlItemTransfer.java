/*
 * Copies item trees to and from XML through the DOM. exportItems wraps the given items in a
 * selection root. Folders become container elements holding their children recursively, and every
 * other item becomes an item element with title, type and optional mixins attributes;
 * documentToString serialises the result. importItems parses such text, passes each child of the
 * root to readNode, and creates matching items under a parent in the supplied transaction,
 * restoring only type and title.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlItemTransfer {

    private static final String ITEM_TAG = "item";
    private static final String CONTAINER_TAG = "container";
    private static final String SELECTION_TAG = "selection";
    private static final String TITLE_ATTR = "title";
    private static final String TYPE_ATTR = "type";
    private static final String MIXINS_ATTR = "mixins";

    /**
     * Creates an item for an element and returns it, or returns null for text, comments and other
     * non-element nodes so that callers can skip them; container elements recurse, so nesting is
     * rebuilt at any depth.
     */
    private static Object readNode(Node node, Object parent, Transaction tx) throws DataException {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element el = (Element) node;
            Object newParent = createItem(el, parent, tx);
            // parse children
            NodeList l = el.getChildNodes();
            for (int i = 0; i < l.getLength(); i++) {
                // Children of any other tag are created one level deep through createItem, without
                // further recursion.
                if (el.getTagName().equals(CONTAINER_TAG)) {
                    readNode(l.item(i), newParent, tx);
                }
                else {
                    createItem((Element) l.item(i), newParent, tx);
                }
            }
            return newParent;
        }
        else {
            // skip all other node types
            return null;
        }
    }

    public static String documentToString(Document document) throws TransformerException {
        DOMSource source = new DOMSource(document);
        StringWriter w = new StringWriter();
        StreamResult sr = new StreamResult(w);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        // Indented output puts whitespace text nodes between elements; readNode returns null for
        // those, and importItems drops the nulls.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(source, sr);
        w.flush();
        return w.toString();
    }
    
    private static Element buildFolderElement(Document document, Object item, Transaction tx) throws DataException {
        
        // Only folders recurse, so a non-folder passed in at top level becomes a single plain item
        // element.
        if ("jla:Folder".equals(tx.getPrimaryType(item))) {
            Element e = createItemElement(document,CONTAINER_TAG,item,tx);

            // Child folders go through this method again, so a folder tree of any depth becomes
            // nested container elements, while other children become leaf item elements.
            for (ItemIterator t = tx.getItems(item); t.hasNext();) {
                Object child = t.nextItem();
                if ("jla:Folder".equals(tx.getPrimaryType(child))) {
                    e.appendChild(buildFolderElement(document,child,tx));
                }
                else {
                    e.appendChild(createItemElement(document,ITEM_TAG,child,tx));
                }
            }

            return e;

        }
        else {
            return createItemElement(document,ITEM_TAG,item,tx);
        }
    }

    private static Document parseDocument(String s) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so no external entities get resolved
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // parser does not support this feature
        }
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        InputSource source = new org.xml.sax.InputSource();
        source.setCharacterStream(new StringReader(s));
        return builder.parse(source);
    }

    private static Element createItemElement(Document document, String tagName, Object item, Transaction tx) throws DataException {

        // The title is the item's formatted display text for the current session, not a single
        // stored property.
        String title = ItemFormatter.formatItem(item,SyncManager.getInstance().getSession(),tx);
        String type =  tx.getPrimaryType(item);
        
        Element element = document.createElement(tagName);
        element.setAttribute(TITLE_ATTR,title);
        element.setAttribute(TYPE_ATTR, type);
     
        String[] mixins = tx.getMixins(item);
        // Mixin names are joined with single spaces, for example "a b" for two mixins; with none,
        // the attribute is left off entirely.
        if (mixins.length > 0) {
        	Attr mixinsAttr = document.createAttribute(MIXINS_ATTR);
        	StringBuilder mixinsValue = new StringBuilder();
        	for (String mixin : mixins) {
        		if (mixinsValue.length() > 0) {
        			mixinsValue.append(' ');
        		}
        		mixinsValue.append(mixin);
        	}
        	mixinsAttr.setValue(mixinsValue.toString());
        	element.setAttributeNode(mixinsAttr);
        }

        return element;
    }

    private static Object createItem(Element element, Object parent, Transaction tx) throws DataException {
        String title = element.getAttribute(TITLE_ATTR);
        String type = element.getAttribute(TYPE_ATTR);
        // The item is added with the exported type. A Folder keeps the title as its title property
        // and a Note as its note property, other types get no text, and the mixins attribute is
        // not read.
        Object item = tx.addItem(parent,type);
        if ("jla:Folder".equals(type)) {
            tx.setPropertyAsString(item, "jlas:title", title);
        }
        else if ("jla:Note".equals(type)) {
            tx.setPropertyAsString(item, "jlas:note", title);
        }

        return item;
    }

    public static Document exportItems(Object[] items, Transaction tx) throws ParserConfigurationException, DataException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Default factory settings are used here because the builder only creates a new empty
        // document and parses nothing.
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document document = builder.newDocument();
        Node selectionNode = document.createElement(SELECTION_TAG);
        for (int i = 0; i < items.length; i++) {
            selectionNode.appendChild(buildFolderElement(document, items[i], tx));
        }
        document.appendChild(selectionNode);
        return document;
    }

    public static List<Object> importItems(String xml, Object parent, Transaction tx) throws ParserConfigurationException,
            SAXException, IOException, DataException {
        
        List<Object> result = new ArrayList<Object>();
        
        Document doc = parseDocument(xml);
        // The document's first child is taken as the root. Its element children become top-level
        // items under parent, and only those top-level items are returned, not their descendants.
        Element e = (Element) doc.getChildNodes().item(0);
        NodeList l = e.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            Object newItem = readNode(l.item(i), parent, tx);
            if (newItem != null) {
                result.add(newItem);
            }
        }
        
        return result;
        
    }

}
