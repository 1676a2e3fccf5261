/*
 * Serves SOAP 1.1 calls over HTTP POST: doPost parses the request with a namespace-aware parser
 * that refuses document types, takes the first element inside the envelope's Body and hands it,
 * with an empty response document, to the provider that getServiceProvider returns. A successful
 * call is answered with status 200 and the response document's root element wrapped in a new
 * envelope. Any exception during parsing or the call becomes a SOAP Fault with status 500 whose
 * faultstring is the exception's message. Subclasses supply the call handling and the name.
 */
package MITI.sf.common;

import MITI.messages.SfCommon.SFCM;
import MITI.util.XmlUtil;
import MITI.util.xml.SoapUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//==============================================================================
/**
 * A SOAP 1.1 service: each POST carries one call, the first element in the
 * envelope's Body, which executeServiceCall answers into a response document.
 */
public abstract class ServiceProvider extends HttpServlet {

  /**
   * Implementations read the call from request, give response its root element, which becomes the
   * Body's content, and throw ServiceFaultException to have its message sent back as a fault.
   */
  public abstract void executeServiceCall(Element request, HttpServletRequest httpRequest, Document response, String userName)
     throws ServiceFaultException;

  /**
   * doPost dispatches through this rather than calling executeServiceCall on itself, so the
   * returned provider handles the call.
   */
  protected abstract ServiceProvider getServiceProvider();

  public abstract String getName();

//------------------------------------------------------------------------------

  @Override
  protected void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
    Document responseDoc;
    try {
      DocumentBuilder builder = newDocumentBuilder();
      Document requestDoc = builder.parse(httpRequest.getInputStream());
      // Namespace-aware parsing finds the Body by URI whatever prefix the client used; item(0) is
      // null when there is no Body, which firstElement turns into a null request.
      Element request = firstElement(requestDoc.getElementsByTagNameNS(SoapUtil.NS_SOAP_ENV.getUri(), "Body").item(0));
      if (request == null) {
        // A Body with no element child is answered as an unknown call with an empty name,
        // "[SFCM_1] Unknown service call ''.".
        throw new ServiceFaultException(SFCM.UNKNOWN_SERVICE.getMessage(""));
      }
      // A fresh, empty document from the same builder, for the call to fill.
      responseDoc = builder.newDocument();
      // getRemoteUser is null when the request was not authenticated.
      getServiceProvider().executeServiceCall(request, httpRequest, responseDoc, httpRequest.getRemoteUser());
    } catch (Exception e) {
      // Catches every Exception, parse errors and runtime failures included; one without a message
      // is reported by its toString, which starts with its class name.
      answer(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, fault(e.getMessage() != null ? e.getMessage() : e.toString()));
      // Keeps the success answer below from being written after the fault.
      return;
    }
    // Outside the try, so a failure while writing the answer propagates to the container instead
    // of producing a second, fault answer.
    answer(httpResponse, HttpServletResponse.SC_OK, responseDoc.getDocumentElement());
  }

//------------------------------------------------------------------------------

  private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    // A new factory per call; a parser that does not know the document-type feature makes
    // setFeature throw ParserConfigurationException, which doPost answers as a fault.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Required for getElementsByTagNameNS in doPost to match the Body by namespace URI.
    factory.setNamespaceAware(true);
    // SOAP messages carry no document type: refuse one, so no entity is resolved
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return factory.newDocumentBuilder();
  }

  private static Element firstElement(Node parent) {
    // Skips text, comments and other non-element nodes, such as whitespace between the Body tag
    // and the call; a null parent yields null.
    for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        return (Element) node;
      }
    }
    return null;
  }

//------------------------------------------------------------------------------

  /** A SOAP 1.1 Fault whose faultstring is the message. */
  private static Element fault(String message) throws IOException {
    // A document of its own, because the fault is built without any response document; answer
    // copies it into the envelope.
    Document doc = newDocument();
    String soapPrefix = SoapUtil.NS_SOAP_ENV.getPrefix();
    Element fault = doc.createElementNS(SoapUtil.NS_SOAP_ENV.getUri(), soapPrefix + ":Fault");
    doc.appendChild(fault);
    // Built from the same prefix as the Fault element, giving soapenv:Server, the SOAP 1.1 code
    // for a failure on the server side.
    XmlUtil.appendNewElement(doc, fault, "faultcode").setTextContent(soapPrefix + ":Server");
    XmlUtil.appendNewElement(doc, fault, "faultstring").setTextContent(message);
    return fault;
  }

//------------------------------------------------------------------------------

  /** Answers text/xml: the content inside a SOAP envelope's Body. */
  private static void answer(HttpServletResponse httpResponse, int status, Element content) throws IOException {
    Document doc = newDocument();
    String soapUri = SoapUtil.NS_SOAP_ENV.getUri();
    String soapPrefix = SoapUtil.NS_SOAP_ENV.getPrefix();
    Element envelope = doc.createElementNS(soapUri, soapPrefix + ":Envelope");
    doc.appendChild(envelope);
    Element body = doc.createElementNS(soapUri, soapPrefix + ":Body");
    envelope.appendChild(body);
    // importNode makes a deep copy owned by doc, since DOM does not allow appending a node that
    // belongs to another document.
    body.appendChild(doc.importNode(content, true));

    // Status and content type are set before anything is written, because headers cannot change
    // once the output is committed.
    httpResponse.setStatus(status);
    httpResponse.setContentType("text/xml; charset=UTF-8");
    try {
      // An identity transformer serializes the envelope straight to the response stream.
      TransformerFactory.newInstance().newTransformer().transform(
              new DOMSource(doc), new StreamResult(httpResponse.getOutputStream()));
    } catch (TransformerException e) {
      // Wrapped so callers handle only IOException, which doPost already declares.
      throw new IOException(e);
    }
  }

//------------------------------------------------------------------------------

  private static Document newDocument() throws IOException {
    try {
      return newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      // Rethrown as IOException for the same reason, so fault and answer declare only IOException.
      throw new IOException(e);
    }
  }

//------------------------------------------------------------------------------
}
//==============================================================================
