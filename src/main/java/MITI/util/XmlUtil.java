package MITI.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//==============================================================================
public class XmlUtil {

//------------------------------------------------------------------------------

  /** Makes the element and appends it to parent, or to the document when parent is null. */
  public static Element appendNewElement(Document doc, Element parent, String name) {
    // The element has no namespace, even when parent has one. With a null parent, the document
    // must not have a root element yet.
    Element element = doc.createElement(name);
    if (parent == null) {
      doc.appendChild(element);
    } else {
      parent.appendChild(element);
    }
    return element;
  }

//------------------------------------------------------------------------------
}
//==============================================================================
